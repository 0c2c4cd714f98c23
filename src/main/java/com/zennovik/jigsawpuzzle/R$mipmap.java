/*
 * Declares an empty final class named for mipmap resources, with no fields or methods.
 */
package com.zennovik.jigsawpuzzle;

public final class R$mipmap {
}
