/*
 * Exposes the library FileProvider, unchanged, under a class in this package.
 */
package com.briretec.moduleks

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
