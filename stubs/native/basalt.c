/* Stand-in for the native library "basalt". */
