package com.sun.facelets.compiler;

import java.net.URL;

/** Interface which allows to access and modify information about
 * tag library source used for hotswapping tag library config.
 * This interface is added to com.sun.facelets.compiler.TagLibraryConfig$TagLibraryImpl
 * at class load time.
 *
 */
public interface SourceAwareTagLibrary {
    /**
     * The spelling Souce is used here and in the methods TagLibraryImplCBP generates; both must
     * match.
     */
    public URL getSouce();

    public void setSouce(URL source);

    public long getLastModified();

    public void setLastModified(long modified);
}
