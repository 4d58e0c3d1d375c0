/*
 * Stand-in for a React Native module package from npm, whose Java source compiles only against the
 * real React Native. MainApplication lists it in getPackages(); nothing here calls its members.
 */
package com.kh.tencentxg

import com.facebook.react.ReactPackage

class TencentXGPackage : ReactPackage
