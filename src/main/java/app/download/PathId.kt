/*
 * Wraps a single path identifier as an object of its own.
 */
package app.download

class PathId(val pathId: Int)
