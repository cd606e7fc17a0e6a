/*
 * Declares an interface with no members, so it adds no methods or constants.
 */
package sunit.promotionvideo.base;

public interface VideoBase {
}
