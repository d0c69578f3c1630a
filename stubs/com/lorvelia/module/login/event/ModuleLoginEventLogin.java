/* Stand-in for the maker's unpublished sign-in module (com.lorvelia.module.login): its EventBus event. */
package com.lorvelia.module.login.event;

public class ModuleLoginEventLogin {
    /** 22: sign-in has to go through the web page in router. */
    public int type;
    public String router;

    public ModuleLoginEventLogin(int type, String router) {
        this.type = type;
        this.router = router;
    }
}
