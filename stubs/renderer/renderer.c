/* Stand-in for the native renderer library "renderer" (a device renderer, not rebuilt here). */
#include <jni.h>
