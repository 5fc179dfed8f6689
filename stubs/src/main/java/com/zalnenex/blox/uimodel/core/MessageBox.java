// Stand-in for the application server's message box (com.zalnenex.blox.uimodel.core).
package com.zalnenex.blox.uimodel.core;

/**
 * A dialog with a title, the message as a Static named "message" in a container of its own, and
 * an OK button.
 */
public class MessageBox extends Dialog {
    /** @param type 0, the only type the callers use: an OK button */
    public MessageBox(String message, String title, int type, final IMessageCallback callback) {
        setTitle(title);
        ComponentContainer texts = new ComponentContainer();
        Static text = new Static(message);
        text.setName("message");
        texts.add(text);
        add(texts);
        Button ok = new Button();
        ok.setName("ok");
        ok.setTitle("OK");
        add(ok);
        setController(new DialogController(this) {
            public void actionOk() {
                if (callback == null || !callback.action((MessageBox)dialog, "ok")) {
                    super.actionOk();
                }
            }
        });
    }

    public static void message(Component component, String title, String message) {
        try {
            message(component.getDispatcher(), title, message);
        } catch (ModelException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public static void message(IModelDispatcher dispatcher, String title, String message) {
        message(dispatcher, title, message, 0, null);
    }

    public static void message(IModelDispatcher dispatcher, String title, String message, int type, IMessageCallback callback) {
        try {
            dispatcher.showDialog(new MessageBox(message, title, type, callback));
        } catch (ModelException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public Static getStatic(String name) {
        return (Static)searchForComponent(name);
    }
}
