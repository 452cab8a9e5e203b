/*
 * Tests that OptionalBridgeManager.getBridgeInstance builds a bridge module by reflection from a
 * class name, passing the region and provider to a (String, IApplicationProvider) constructor. It
 * returns null, without throwing, for an empty name, for RATING_CLASS_NAME in this test setup, for
 * a class lacking that constructor, and for a class that is not an IBridgeModule.
 */
package com.bytedance.ttgame.module.main.bridge.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.ttgame.framework.gbridge.IApplicationProvider;
import com.bytedance.ttgame.framework.gbridge.IBridgeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionalBridgeManagerTest {

    /**
     * Has the (String, IApplicationProvider) constructor that getBridgeInstance calls; keeping
     * region lets the test check that the argument reached it.
     */
    public static class Module implements IBridgeModule {
        final String region;

        public Module(String region, IApplicationProvider provider) {
            this.region = region;
        }
    }

    /**
     * Has the same constructor but is not an IBridgeModule, so its null result shows the type is
     * checked and not only the constructor.
     */
    public static class NotAModule {
        public NotAModule(String region, IApplicationProvider provider) {
        }
    }

    @Test
    public void buildsOnlyPresentModulesWithTheConstructor() {
        // The interface has nothing to implement, so an empty anonymous provider is enough to pass
        // through to the constructor.
        IApplicationProvider provider = new IApplicationProvider() {
        };
        IBridgeModule module = OptionalBridgeManager.getBridgeInstance(Module.class.getName(), "oversea", provider);
        assertTrue(module instanceof Module);
        assertEquals("oversea", ((Module) module).region);

        assertNull(OptionalBridgeManager.getBridgeInstance("", "oversea", provider));
        assertNull(OptionalBridgeManager.getBridgeInstance(OptionalBridgeManager.RATING_CLASS_NAME, "oversea", provider));
        assertNull(OptionalBridgeManager.getBridgeInstance(String.class.getName(), "oversea", provider));
        assertNull(OptionalBridgeManager.getBridgeInstance(NotAModule.class.getName(), "oversea", provider));
    }
}
