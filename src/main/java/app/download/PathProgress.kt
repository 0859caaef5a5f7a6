/*
 * Pairs a path identifier with that path's progress value.
 */
package app.download

class PathProgress(val pathId: Int, val progress: Int)
