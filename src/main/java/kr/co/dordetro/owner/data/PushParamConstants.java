/*
 * Key names for fields carried in push messages and the intents built from them.
 */
package kr.co.dordetro.owner.data;

public class PushParamConstants {
    ////////////////////////////////////////////////////////////////////////
    //String Constants
    public static final String EXTRA_PUSH_MESSAGE = "message";
    /**
     * Each value is the exact key string; changing one changes which field is read or written
     * everywhere the constant is used.
     */
    public static final String EXTRA_PUSH_INTENT_TYPE = "intent_type";
    public static final String EXTRA_PUSH_ACTION_TYPE = "action_type";
    public static final String EXTRA_PUSH_TYPE = "type";
    public static final String EXTRA_PUSH_PUSH_ID = "push_id";           //push id
    public static final String EXTRA_PUSH_PUSH_TYPE = "push_type";
    public static final String EXTRA_PUSH_TITLE = "title";
    public static final String EXTRA_PUSH_ORDER_LINK = "orderLink";    //push orderLink data (if have)
    //////////////////////////////////////////////////////////////////
}
