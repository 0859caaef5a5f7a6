package app.units

/** Convert byte size to megabytes where divisor is (1024 * 1024). **/
fun Long.bytesToMegabytes() : Float { return this / (1024*1024).toFloat()}
