/*
 * Supplies the text for the assent dialog that BaseAssentDialogFragment shows: the title, the
 * message body, the checkbox label and the go-button label, each picked by AssentType. Every
 * lookup is wrapped so that a ResourceException9 gives null instead of reaching the caller.
 */
package jp.co.ixvano.carriermail;

/**
 * 同意文書Fragment Impl。
 */
public class AssentDialogFragment extends BaseAssentDialogFragment {
    
    @Override
    public String getTitle(final AssentType which) {
        // Stays null if the lookup throws. USER selects assent_user, and any other value,
        // including MS and null, selects assent_ms.
        String title = null;
        try {
            title = (AssentType.USER == which)
                    ? (getResources()).getString(R.string.assent_user)
                    : (getResources()).getString(R.string.assent_ms);
        } catch (ResourceException9 e) {}
        return title;
    }

    @Override
    public String getMessage(final AssentType which) {
        String builer;
        try {
            AssetTextReader reader = new AssetTextReader();
            // The body is read through AssetTextReader: USER reads via readCarrierName, MS via
            // readUserAgent, and any other value, including null, falls to readDeviceId.
            if(AssentType.USER == which) {
                builer = reader.readCarrierName(getActivity());
            } else if(AssentType.MS == which) {
                builer = reader.readUserAgent(getActivity());
            } else {
                builer = reader.readDeviceId(getActivity());
            }
            // Reached on every branch after the text is read. A ResourceException9 from any read
            // or from init() discards the text and returns null.
            reader.init();
        } catch (ResourceException9 e) {
            builer = null;
        }
        return builer;
    }

    @Override
    public String getCheckText(final AssentType which) {
        String checkText = null;
        try {
            checkText = (AssentType.USER == which)
                    ? (getResources()).getString(R.string.assent_usercheck)
                    : (getResources()).getString(R.string.assent_mscheck);
        } catch (ResourceException9 e) {}
        return checkText;
    }

    @Override
    public String getGoButtonText() {
        String text = null;
        try {
            text = (getResources()).getString(R.string.assent_go);
        } catch (ResourceException9 e) {}
        return text;
    }

    /**
     * Every AssentType, including null, is reported as checkable.
     */
    @Override
    public boolean isCheckable(final AssentType which) {
        return true;
    }
}
