// Stand-in for the AIHelp customer-support SDK (not served by any registry).
package net.aihelp.event;

public interface AsyncEventListener {
    void onAsyncEventReceived(String message, Acknowledgment acknowledgment);
}
