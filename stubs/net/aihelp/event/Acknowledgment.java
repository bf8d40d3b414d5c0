// Stand-in for the AIHelp customer-support SDK (not served by any registry): handed to listeners.
package net.aihelp.event;

public interface Acknowledgment {
}
