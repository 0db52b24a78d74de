// Replacement of Matisse (com.zhihu.matisse): only what this app calls.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String)
