/* Stand-in for React Native's core package (react-native 0.55): nothing here calls its members. */
package com.facebook.react.shell

import com.facebook.react.ReactPackage

class MainReactPackage : ReactPackage
