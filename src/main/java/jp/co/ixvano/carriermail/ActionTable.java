/*
 * Maps an integer code to an action row and carries the action out. findAction scans the static
 * table for a row whose first column equals the code. applyAction then shows a dialog or a
 * resource toast depending on the row's kind, and hasAction reports whether any row uses a given
 * dialog code.
 */
package jp.co.ixvano.carriermail;

public class ActionTable
{
    public static final int TYPE_OBJECT = 1;
    public static final int TYPE_HANDLER = 2;
    public static final int TYPE_NONE = 0;
    
    /**
     * Each row holds four ints read by index: lookup code, kind (TYPE_OBJECT, TYPE_HANDLER or
     * TYPE_NONE), dialog code and resource argument.
     */
    private static final int[][] ACTION_TABLE;
    static
    {
        
        int[][] tables = null;
        try
        {
            tables = new int[][] {};
        }
        catch (MailDecodeException decodeEx)
        {
            tables = null;
        }
        ACTION_TABLE = tables;
    }
    
    public ActionTable()
    {
        
    }
    
    public static ActionEntry findAction(int code)
    {
        // These defaults stand for no action. The loop does not break, so when several rows share
        // the code, the last one wins.
        ActionEntry action = new ActionEntry();
        action.kind = TYPE_NONE;
        action.code = -1;
        action.argument = TYPE_NONE;
        int i = 0;
        for (; i < ACTION_TABLE.length; i++)
            if (ACTION_TABLE[i][0] == code)
            {
                action.kind = ACTION_TABLE[i][1];
                action.code = ACTION_TABLE[i][2];
                action.argument = ACTION_TABLE[i][3];
            }
        return action;
    }
    
    public static boolean applyAction(Object procObj, int code)
    {
        boolean result = true;
        ActionEntry action = findAction(code);
        // A TYPE_OBJECT row needs a code other than -1, and a TYPE_HANDLER row needs a nonzero
        // argument; anything else, including no match, returns false.
        if ((action.kind == TYPE_OBJECT) && (action.code != -1))
            DialogManager.showDialog(procObj, action.code);
        else if ((action.kind == TYPE_HANDLER) && (action.argument != 0))
            ToastUtil.showResource(action.argument);
        else
            result = false;
        return result;
    }
    
    public static boolean hasAction(int code)
    {
        boolean result = false;
        try
        {
            // Unlike findAction, this compares column 2, the dialog code, not the lookup code in
            // column 0.
            for (int i = 0; i < ACTION_TABLE.length; i++)
                if (ACTION_TABLE[i][2] == code)
                {
                    result = true;
                    break;
                }
        }
        catch (MailDecodeException decodeEx)
        {
            result = false;
        }
        return result;
    }
    
    public static class ActionEntry
    {
        public int kind;
        public int code;
        public int argument;
    }
}
