/*
 * Wraps a GoogleAuthorizeService and exposes it as an IThirdAuthorizeService, forwarding every
 * call unchanged to that instance. Each call is bracketed by onProxyApiEnter and onProxyApiExit on
 * the wrapped instance's moduleApiMonitor. Both hooks get the same six values: module key,
 * interface name, implementation class name, method name, parameter type names and return type
 * name. There is no try/finally, so if the delegate throws, the exit hook is not reported and the
 * exception propagates to the caller.
 */
package com.bytedance.ttgame.sdk.module.account.platform.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.account.platform.base.ActivityResultHandler;
import com.bytedance.sdk.account.platform.base.AuthorizeCallback;
import com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService;

import java.util.Map;

public class Proxy__GoogleAuthorizeService implements IThirdAuthorizeService {
  /**
   * Created eagerly, so each proxy owns exactly one delegate for its whole life, and every monitor
   * call goes through that delegate's moduleApiMonitor field.
   */
  private GoogleAuthorizeService proxy = new GoogleAuthorizeService();

  /**
   * Returns the bare delegate, and calls made on it skip the enter and exit hooks.
   */
  public IThirdAuthorizeService getProxy() {
    return proxy;
  }

  @Override
  public  Bundle getData() {
  // The empty parameter array and the return type string describe this method's signature, so they
  // have to be updated whenever the signature changes.
  this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "getData", new String[] {}, "android.os.Bundle");
  // The result is kept in a local variable so the exit hook runs after the delegate call but
  // before the value is returned.
  Bundle result = this.proxy.getData( );
  this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "getData", new String[] {}, "android.os.Bundle");
            return result;
  }

  @Override
  public  void init(Context context) {
  this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "init", new String[] {"android.content.Context"}, "void");
  // The context is passed straight to the delegate, and any setup it needs happens there, between
  // the two hooks.
  this.proxy.init( context);
  this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "init", new String[] {"android.content.Context"}, "void");
              }

  @Override
  public  boolean isAppInstalledAndSupportAuthorization(Activity activity) {
  this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "isAppInstalledAndSupportAuthorization", new String[] {"android.app.Activity"}, "boolean");
  // The delegate's answer for this activity is returned as-is, with nothing cached by the proxy.
  boolean result = this.proxy.isAppInstalledAndSupportAuthorization( activity);
  this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "isAppInstalledAndSupportAuthorization", new String[] {"android.app.Activity"}, "boolean");
            return result;
  }

  @Override
  public  boolean isParamsConfigured() {
  this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "isParamsConfigured", new String[] {}, "boolean");
  // Nothing is added here; the configuration check is entirely the delegate's.
  boolean result = this.proxy.isParamsConfigured( );
  this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "isParamsConfigured", new String[] {}, "boolean");
            return result;
  }

  @Override
  public  boolean isSupportQuickLogin(Activity activity) {
  this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "isSupportQuickLogin", new String[] {"android.app.Activity"}, "boolean");
  // Like the other checks, a false result is passed through without change.
  boolean result = this.proxy.isSupportQuickLogin( activity);
  this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "isSupportQuickLogin", new String[] {"android.app.Activity"}, "boolean");
            return result;
  }

  @Override
  public  void onDestroy() {
  this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "onDestroy", new String[] {}, "void");
  // The exit hook still reads proxy.moduleApiMonitor after the delegate's teardown, so that field
  // must stay usable once onDestroy returns.
  this.proxy.onDestroy( );
  this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "onDestroy", new String[] {}, "void");
              }

  @Override
  public  ActivityResultHandler sendAuth(Activity activity, Map params, AuthorizeCallback callback) {
  // Three parameter type names are listed in declaration order (activity, map, callback), matching
  // the forwarded arguments one to one.
  this.proxy.moduleApiMonitor.onProxyApiEnter("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "sendAuth", new String[] {"android.app.Activity", "java.util.Map", "com.bytedance.sdk.account.platform.base.AuthorizeCallback"}, "com.bytedance.sdk.account.platform.base.ActivityResultHandler");
  // The raw Map and the callback reach the delegate untouched, and the handler it returns goes
  // back to the caller after the exit hook has fired.
  ActivityResultHandler result = this.proxy.sendAuth( activity, params, callback);
  this.proxy.moduleApiMonitor.onProxyApiExit("account:impl:platform_google", "com.bytedance.ttgame.sdk.module.account.platform.api.IThirdAuthorizeService", "com.bytedance.ttgame.sdk.module.account.platform.google.GoogleAuthorizeService", "sendAuth", new String[] {"android.app.Activity", "java.util.Map", "com.bytedance.sdk.account.platform.base.AuthorizeCallback"}, "com.bytedance.sdk.account.platform.base.ActivityResultHandler");
            return result;
  }
}
