/*
 * Exposes a numeric handle and the React Native JS call invoker holder.
 */
package plugin;

import com.facebook.react.turbomodule.core.CallInvokerHolderImpl;

public interface JsCallInvokerProvider
{
	long getHandle();
	CallInvokerHolderImpl getJSCallInvokerHolder();
}
