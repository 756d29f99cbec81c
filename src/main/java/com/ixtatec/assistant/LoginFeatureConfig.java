/*
 * Holds a set of feature settings given once through the constructor and read through getters,
 * plus a static lookup that finds a dialog configuration by application id, feature name and
 * dialog name. installSelectorProvider swaps the platform NIO SelectorProvider on API 21 for
 * SandboxSelectorProvider. That wrapper forwards channel creation to the captured platform
 * provider and returns SandboxSelector instances from openSelector. Those selectors forward
 * selection calls to a platform selector and route channel registration through the register
 * method reached via the com.melvabex.sandbox.r classes. installSelectorProvider must run before
 * the wrapper is used, since every wrapper method reads the static delegate it sets.
 */
package com.ixtatec.assistant;

import android.annotation.TargetApi;
import android.os.Build;

import com.facebook.internal.SmartLoginOption;

import java.io.IOException;
import java.net.ProtocolFamily;
import java.nio.channels.Channel;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public final class LoginFeatureConfig {
    private boolean debugEnabled;
    private EnumSet<SmartLoginOption> smartLoginOptions;
    /**
     * The outer key is a feature name and the inner key a dialog name, as read by
     * lookupDialogConfig.
     */
    private Map<String, Map<String, com.facebook.internal.DialogFeatureConfig>> dialogConfigs;
    private boolean secure;
    private boolean trackingEnabled;
    private int version;
    private com.facebook.internal.FacebookRequestErrorClassification fallbackHandler;
    private boolean enabled;
    private String name;

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    /**
     * Each argument is stored by reference; the EnumSet and the map are not copied, so later
     * changes made by the caller show through the getters.
     */
    public LoginFeatureConfig(boolean enabled, String name, boolean trackingEnabled, boolean debugEnabled, int version,
            EnumSet<SmartLoginOption> smartLoginOptions,
            Map<String, Map<String, com.facebook.internal.DialogFeatureConfig>> dialogConfigs, boolean secure,
            com.facebook.internal.FacebookRequestErrorClassification fallbackHandler) {
        this.enabled = enabled;
        this.name = name;
        this.trackingEnabled = trackingEnabled;
        this.debugEnabled = debugEnabled;
        this.dialogConfigs = dialogConfigs;
        this.fallbackHandler = fallbackHandler;
        this.version = version;
        this.secure = secure;
        this.smartLoginOptions = smartLoginOptions;
    }

    /**
     * Returns null when either name is null or empty, when the settings lookup returns null, or
     * when the feature has no entry; otherwise it returns the dialog entry, which may itself be
     * null.
     */
    public static com.facebook.internal.DialogFeatureConfig lookupDialogConfig(String applicationId, String featureName, String dialogName) {
        com.facebook.internal.DialogFeatureConfig dialogConfig = null;
        if(!com.facebook.internal.Utility.isNullOrEmpty(featureName) && !com.facebook.internal.Utility.isNullOrEmpty(dialogName)) {
            LoginFeatureConfig config = com.facebook.internal.FetchedAppSettingsManager.getAppSettingsWithoutQuery(applicationId);
            if(config != null) {
                // dialogConfigs must be non-null here, because get is called on it directly.
                Map<String, com.facebook.internal.DialogFeatureConfig> featureDialogs = config.dialogConfigs.get(featureName);
                if(featureDialogs != null) {
                    dialogConfig = featureDialogs.get(dialogName);
                }
            }
        }
        return dialogConfig;
    }

    public final boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    public final int getVersion() {
        return this.version;
    }

    public final boolean isSecure() {
        return this.secure;
    }

    public final EnumSet<SmartLoginOption> getSmartLoginOptions() {
        return this.smartLoginOptions;
    }

    public final com.facebook.internal.FacebookRequestErrorClassification getFallbackHandler() {
        return this.fallbackHandler;
    }

    // On API 21, replaces the default selector provider with a wrapper whose selectors register channels through the mirrored register method.
    public static void installSelectorProvider() {
        // The check is an equality, so only that API level is affected. The platform provider is
        // captured as the delegate before the replacement is set, because the wrapper forwards
        // every call to it.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            SandboxSelectorProvider.delegate = SelectorProvider.provider();
            com.melvabex.sandbox.r.java.nio.channels.spi.SelectorProvider.provider.set(
                    new SandboxSelectorProvider());
        }

    }

    /**
     * Every method except openSelector passes straight to the platform provider. openSelector
     * wraps the platform selector and passes this provider to the wrapper's constructor, so the
     * wrapper reports it as its provider.
     */
    public static final class SandboxSelectorProvider extends java.nio.channels.spi.SelectorProvider
    {
        /**
         * Static, and set only by installSelectorProvider; it is null until then.
         */
        private static SelectorProvider delegate;

        public Channel inheritedChannel() throws IOException {
            return delegate.inheritedChannel();
        }

        public DatagramChannel openDatagramChannel() throws IOException {
            return delegate.openDatagramChannel();
        }

        @android.annotation.TargetApi(value=Build.VERSION_CODES.N)
        public DatagramChannel openDatagramChannel(ProtocolFamily family) throws IOException {
            return delegate.openDatagramChannel(family);
        }

        public Pipe openPipe() throws IOException {
            return delegate.openPipe();
        }

        public java.nio.channels.spi.AbstractSelector openSelector() throws IOException {
            return new SandboxSelector(this, delegate.openSelector());
        }

        public ServerSocketChannel openServerSocketChannel() throws IOException {
            return delegate.openServerSocketChannel();
        }

        public SocketChannel openSocketChannel() throws IOException {
            return delegate.openSocketChannel();
        }
    }

    /**
     * AbstractSelector.close calls implCloseSelector, so closing this wrapper closes the wrapped
     * selector.
     */
    public static final class SandboxSelector extends java.nio.channels.spi.AbstractSelector
    {
        private Selector delegate;

        public SandboxSelector(SelectorProvider provider, Selector delegate) {
            super(provider);
            this.delegate = delegate;
        }

        protected void implCloseSelector() throws IOException {
            this.delegate.close();
        }

        public Set<SelectionKey> keys() {
            return this.delegate.keys();
        }

        /**
         * Registration goes to the wrapped selector, so its keys appear in keys() and
         * selectedKeys(), which also read from it.
         */
        protected SelectionKey register(AbstractSelectableChannel ch, int ops, Object att) {
            return com.melvabex.sandbox.r.java.nio.channels.spi.AbstractSelector.register.invoke(this.delegate, ch, ops, att);
        }

        public int select() throws IOException {
            return this.delegate.select();
        }

        public int select(long timeout) throws IOException {
            return this.delegate.select(timeout);
        }

        public int selectNow() throws IOException {
            return this.delegate.selectNow();
        }

        public Set<SelectionKey> selectedKeys() {
            return this.delegate.selectedKeys();
        }

        // A closed selector is rethrown; any other failure is ignored and this selector is returned.
        public Selector wakeup() {
            // Starts as this, so when a failure is swallowed a selector is still returned.
            Selector selector = this;
            try {
                selector = this.delegate.wakeup();
            }
            catch(java.nio.channels.ClosedSelectorException e) {
                throw e;
            }
            catch(Throwable e) {
            }

            return selector;
        }
    }
}
