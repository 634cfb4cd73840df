// Stand-in for React Native's CallInvokerHolderImpl (react-android is served only as an AAR with
// native code): the type that JsCallInvokerProvider hands out.
package com.facebook.react.turbomodule.core;

public class CallInvokerHolderImpl
{
}
