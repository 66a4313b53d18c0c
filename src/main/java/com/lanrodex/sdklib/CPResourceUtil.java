package com.lanrodex.sdklib;

/**
 * The resource lookups of permissions.tools.CPResourceUtil, under this package's name.
 */
public class CPResourceUtil extends permissions.tools.CPResourceUtil {
}
