package jp.belsabex.android.mua.view.dependent;

/**
 * Dependentの生成元
 */
public abstract class DependencyFactory {
	/**
	 * インスタンス生成
	 * @return 生成したDependent
	 */
	public abstract Dependent createInstance();
}
