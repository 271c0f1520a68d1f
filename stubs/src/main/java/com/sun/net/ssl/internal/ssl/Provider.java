package com.sun.net.ssl.internal.ssl;

/**
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, the JSSE provider class of old JDKs that
 * current JDKs no longer hold. It bears the name of the JSSE provider built into the JDK and stands
 * for it: Security.addProvider leaves the installed one in place, and that one does the work.
 */
public final class Provider extends java.security.Provider {

    public Provider() {
        super("SunJSSE", System.getProperty("java.specification.version"),
                "stands for the JSSE provider built into the JDK");
    }
}
