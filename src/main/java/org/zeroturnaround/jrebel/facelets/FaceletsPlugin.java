/*
 * Registers class-rewriting processors that hook JRebel into Facelets. checkDependencies enables
 * the plugin only when TagLibraryConfig is visible through the class resource source. preinit then
 * resolves this plugin's own class loader and registers one processor per Facelets class, so each
 * rewrite applies when that class loads. The descriptive getters return fixed strings or null and
 * carry no state.
 */
package org.zeroturnaround.jrebel.facelets;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.facelets.cbp.CompilerCBP;
import org.zeroturnaround.jrebel.facelets.cbp.DefaultFaceletCBP;
import org.zeroturnaround.jrebel.facelets.cbp.DefaultFaceletFactoryCBP;
import org.zeroturnaround.jrebel.facelets.cbp.FaceletViewHandlerCBP;
import org.zeroturnaround.jrebel.facelets.cbp.LibraryHandlerCBP;
import org.zeroturnaround.jrebel.facelets.cbp.TagLibraryConfigCBP;
import org.zeroturnaround.jrebel.facelets.cbp.TagLibraryImplCBP;

/**
 * JRebel plugin entry point.
 */
public class FaceletsPlugin implements Plugin {
    /**
     * A null resource reports Facelets as absent from the application.
     */
    public boolean checkDependencies(ClassLoader cl, ClassResourceSource crs) {
        return crs.getClassResource("com.sun.facelets.compiler.TagLibraryConfig") != null;
    }

    public String getAuthor() {
        return null;
    }

    public String getDescription() {
        return "Turns on facelet development mode, facelet reloading and reloads facelet tag libraries.";
    }

    public String getId() {
        return "facelets_plugin";
    }

    public String getName() {
        return "Facelets Plugin";
    }

    public String getWebsite() {
        return null;
    }

    public void preinit() {
        // On first use the class is loaded by name and cached in faceletsPluginClass; later calls
        // reuse it. Every processor below is registered against that class's loader.
        ClassLoader cl = faceletsPluginClass != null ? faceletsPluginClass.getClassLoader() : (faceletsPluginClass = classForName("org.zeroturnaround.jrebel.facelets.FaceletsPlugin")).getClassLoader();
        Integration integration = IntegrationFactory.getInstance();
        // Each processor rewrites the named class when it loads; TagLibraryImpl gains the
        // SourceAwareTagLibrary methods that TagLibraryReloader relies on.
        integration.addIntegrationProcessor(cl, "com.sun.facelets.compiler.TagLibraryConfig$TagLibraryImpl", new TagLibraryImplCBP());
        integration.addIntegrationProcessor(cl, "com.sun.facelets.compiler.TagLibraryConfig", new TagLibraryConfigCBP());
        integration.addIntegrationProcessor(cl, "com.sun.facelets.compiler.Compiler", new CompilerCBP());
        integration.addIntegrationProcessor(cl, "com.sun.facelets.impl.DefaultFaceletFactory", new DefaultFaceletFactoryCBP());
        integration.addIntegrationProcessor(cl, "com.sun.facelets.FaceletViewHandler", new FaceletViewHandlerCBP());
        integration.addIntegrationProcessor(cl, "com.sun.facelets.impl.DefaultFacelet", new DefaultFaceletCBP());
        integration.addIntegrationProcessor(cl, "com.sun.facelets.compiler.TagLibraryConfig$LibraryHandler", new LibraryHandlerCBP());
    }

    /**
     * Cached result of the lookup in preinit; null until preinit first runs.
     */
    static Class faceletsPluginClass;

    static Class classForName(String c) {
        try {
            return Class.forName(c);
        } catch (ClassNotFoundException e) {
            // Rethrows the missing class as an Error, with the original exception kept as its
            // cause, so callers need no checked-exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
