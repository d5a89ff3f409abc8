/*
 * Relaxes the inherited thread and thread-group access checks while the SSL socket implementation
 * is on the call stack.
 */
package com.apple.mrj.JavaEmbedding;

import sun.plugin.ActivatorSecurityManager;

public class JE_AppletSecurity extends ActivatorSecurityManager {
    public void checkAccess(Thread t) {
        // classDepth gives -1 when that class is not on the stack, so only then does the inherited
        // check run.
        if (classDepth("com.sun.net.ssl.internal.ssl.SSLSocketImpl") == -1)
            super.checkAccess(t);
    }
    public void checkAccess(ThreadGroup g) {
        if (classDepth("com.sun.net.ssl.internal.ssl.SSLSocketImpl") == -1)
            super.checkAccess(g);
    }
}
