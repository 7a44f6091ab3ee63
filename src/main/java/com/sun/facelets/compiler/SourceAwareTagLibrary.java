package com.sun.facelets.compiler;

import java.net.URL;

/** Interface which allows to access and modify information about
 * tag library source used for hotswapping tag library config.
 * This interface is added to com.sun.facelets.compiler.TagLibraryConfig$TagLibraryImpl
 * at class load time.
 *
 */
public interface SourceAwareTagLibrary {
    public URL getSource();

    public void setSource(URL source);

    public long getLastModified();

    public void setLastModified(long modified);
}
