package com.apptimize;

public class EventLogger
{
    static final String CLASS_NAME = EventLogger.class.getSimpleName();
    
    private ActionHandler handler;
    private SessionSource session;
    // Obfuscated string table, decoded once on class load
    private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };
    
    EventLogger(SessionSource session, ActionHandler handler) {
        this.session = session;
        this.handler = handler;
    }

    /**
     * Logs the named event and hands it with its arguments to the action handler.
     *
     * @param name The name of the event
     * @param args Extra arguments passed along with the event
     */
    public void logEvent(String name, Object... args) {
        Logger.debug(CLASS_NAME, strings[2] + name);
        handler.invoke(strings[3], session.current(), new Object[]{name, args});
    }

    /**
     * Logs the named event like {@link #logEvent}, unless the action handler is disabled.
     *
     * @param name The name of the event
     * @param args Extra arguments passed along with the event
     */
    public void logOnce(String name, Object... args) {
        if (!handler.isDisabled()) {
            Logger.debug(CLASS_NAME, strings[0] + name);
            handler.invoke(strings[1], session.current(), new Object[]{name, args});
        }
    }

    // Undoes the XOR string obfuscation with a five-step key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 14; break;
                case 1: key = 31; break;
                case 2: key = 48; break;
                case 3: key = 20; break;
                default: key = 64; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
