/* Stand-in for the native libraries that cannot be had: libfmod.so, libfmodstudio.so,
 * libamr-codec.so and the game's libcocos2dcpp.so (built with gcc -shared -fPIC). */
int shentu_stub = 0;
