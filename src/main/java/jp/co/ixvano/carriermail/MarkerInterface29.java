package jp.co.ixvano.carriermail;

/** マーカインタフェース */
public interface MarkerInterface29 {
}
