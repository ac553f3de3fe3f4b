package jp.co.ixvano.carriermail;

public class AgreementFragment extends BaseAssentDialogFragment {

	/**
	 * Define Server Agreement text.
	 */
	@Override
	public String getServerText(AssentType assentType) {
        try {
    		return getResources().getString(R.string.assent_server);
        } catch (AssentLookupException e) { }
        return null;
	}

	/**
	 * Define Profile Agreement text.
	 */
	@Override
	public String getProfileText(AssentType assentType) {
        try {
            final AssetTextReader reader = new AssetTextReader();
            final String agreementText = reader.readProfileName(getActivity());
            reader.init();
            return agreementText;
        } catch (AssentLookupException e) { }
        return null;
	}

	/**
	 * Define Agreement text possibility to change.
	 */
	@Override
	public String getServerCheckText(AssentType assentType) {
        try {
    		return getResources().getString(R.string.assent_servercheck);
        } catch (AssentLookupException e) { }
        return null;
	}

	/**
	 * Define next screen transition button caption.
	 */
	@Override
	public String getNextText() {
        try {
    		return getResources().getString(R.string.assent_next);
        } catch (AssentLookupException e) { }
        return null;
	}

	/**
	 * Define whether certain Assent is optional.
	 */
	@Override
	public boolean isOptional(AssentType assentType) {
		return false;
	}

}
