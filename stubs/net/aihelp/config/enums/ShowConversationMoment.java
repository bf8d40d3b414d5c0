// Stand-in for the AIHelp customer-support SDK (not served by any registry).
package net.aihelp.config.enums;

public enum ShowConversationMoment {
    AFTER_MARKING_UNHELPFUL
}
