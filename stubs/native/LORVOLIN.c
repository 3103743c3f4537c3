/*
 * Stand-in for the loader screen's native library, libLORVOLIN (a protector's part that can't be
 * had). It holds no code: loading it lets Recovery open. The real library's forward to
 * <package>.StartApp is not made here.
 */
