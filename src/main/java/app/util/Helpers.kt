package app.util

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.camera.core.impl.SurfaceCombination
import androidx.camera.core.impl.SurfaceConfig
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingResult
import com.google.android.gms.measurement.internal.zzfu
import com.google.android.play.core.internal.ag
import com.google.android.play.core.tasks.i
import dev.doubledot.doki.views.DokiContentView
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Intrinsics
import kotlin.sequences.Sequence

inline fun builderOf(s: String, i: Int, s1: String): StringBuilder = StringBuilder().append(s).append(i).append(s1)

inline fun builderOf(s: String, s1: String): StringBuilder = StringBuilder().append(s).append(s1)

/**
 * Any list already stored under key is replaced, not reused; the fresh empty list is returned so
 * the caller fills it while it is already in the map.
 */
inline fun <K, V> putNewList(
    map: LinkedHashMap<K, ArrayList<V>>,
    key: K,
): ArrayList<V> = putNewListIn(map, key)

inline fun <K, V> putNewListIn(
    map: MutableMap<K, ArrayList<V>>,
    key: K,
): ArrayList<V> {
    val list = ArrayList<V>()
    map[key] = list
    return list
}

// The name arguments are the parameter names reported when a null argument is rejected.
inline fun <T> iteratorOf(
    iterable: Iterable<T>?,
    iterableName: String,
    block: ((T) -> Any?)?,
    blockName: String,
): Iterator<T> {
    // Throws NullPointerException naming iterableName if iterable is null. The block is only
    // null-checked and never invoked here.
    Intrinsics.checkNotNullParameter(iterable, iterableName)
    Intrinsics.checkNotNullParameter(block, blockName)
    return iterable!!.iterator()
}

inline fun <T> sequenceIteratorOf(
    sequence: Sequence<T>?,
    sequenceName: String,
    block: ((T) -> Any?)?,
    blockName: String,
): Iterator<T> {
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    Intrinsics.checkNotNullParameter(block, blockName)
    return sequence!!.iterator()
}

inline fun lazyContentView(view: DokiContentView, id: Int): Lazy<View?> = lazy {
    view.findViewById<View>(id)
}

inline fun restoreCanvas(
    finallyStartDepth: Int,
    canvas: Canvas,
    saveCount: Int,
    finallyEndDepth: Int,
) {
    InlineMarker.finallyStart(finallyStartDepth)
    // saveCount should come from a save() on this same canvas; every state saved above it is
    // popped at once.
    canvas.restoreToCount(saveCount)
    InlineMarker.finallyEnd(finallyEndDepth)
}

/**
 * A negative i is reinterpreted as a large UInt, so the sum wraps: 5u plus -1 gives 5u +
 * 4294967295u, which is 4u.
 */
inline fun addToUInt(
    ui: UInt,
    i: Int,
): UInt = ui + i.toUInt()

inline fun logB(
    measurement: zzfu,
    message: String,
) {
    measurement.zzau().zzb().zza(message)
}

inline fun logE(
    measurement: zzfu,
    message: String,
) {
    measurement.zzau().zze().zza(message)
}

inline fun logK(
    measurement: zzfu,
    message: String,
) {
    measurement.zzau().zzk().zza(message)
}

inline fun indexInDeque(
    deque: ArrayDeque<*>,
    i: Int,
    deque2: ArrayDeque<*>,
): Int {
    // The head comes from deque, but the wrap into range is done by deque2.
    val head = deque.head
    return deque2.positiveMod(head + i)
}

// The expression argument is the text reported when the view is null.
inline fun wrapDrawable(view: ImageView?, expression: String): Drawable {
    Intrinsics.checkNotNullExpressionValue(view, expression)
    return DrawableCompat.wrap(view!!.drawable)
}

inline fun addSurfaceAndCollect(
    type: SurfaceConfig.ConfigType,
    size: SurfaceConfig.ConfigSize,
    target: SurfaceCombination,
    list: ArrayList<SurfaceCombination>,
    next: SurfaceCombination,
): SurfaceCombination {
    // Only target gets the new surface. The list receives next, and a new empty combination is
    // returned for the caller to keep building.
    target.addSurfaceConfig(SurfaceConfig.create(type, size))
    list.add(next)
    return SurfaceCombination()
}

inline fun billingResultOf(
    responseCode: Int,
    message: String,
): BillingResult = BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(message).build()

inline fun dispatchAndCreate(
    consumer: ag,
    message: String,
    args: Array<out Any?>,
): i<Any?> {
    consumer.d(message, *args)
    return i<Any?>()
}

/**
 * Example: value 3, min 1, scale 2, offset 10 gives (3 - 1) * 2 + 10 = 14.
 */
inline fun mapRange(
    value: Float,
    min: Float,
    scale: Float,
    offset: Float,
): Float = (value - min) * scale + offset

/**
 * Multiplying before dividing keeps precision but can overflow Int. Division truncates toward
 * zero: 7 * 3 / 2 + 1 = 10 + 1 = 11.
 */
inline fun scaledIndex(
    value: Int,
    factor: Int,
    divisor: Int,
    offset: Int,
): Int = value * factor / divisor + offset

/**
 * An index outside the sequence throws before block runs.
 */
inline fun applyToChar(
    sequence: CharSequence,
    index: Int,
    block: (Char) -> Any?,
): Any? = block(sequence[index])

inline fun applyToUByte(
    bytes: UByteArray,
    index: Int,
    block: (UByte) -> Any?,
): Any? = block(bytes[index])

inline fun applyToUInt(
    ints: UIntArray,
    index: Int,
    block: (UInt) -> Any?,
): Any? = block(ints[index])

inline fun applyToULong(
    longs: ULongArray,
    index: Int,
    block: (ULong) -> Any?,
): Any? = block(longs[index])

inline fun applyToUShort(
    shorts: UShortArray,
    index: Int,
    block: (UShort) -> Any?,
): Any? = block(shorts[index])

/**
 * The capacity is only the starting size; the builder grows past it when needed.
 */
inline fun buildSized(
    capacity: Int,
    s: String,
    i: Int,
): String = StringBuilder(capacity).append(s).append(i).toString()

inline fun buildSized(
    capacity: Int,
    s: String,
    i: Int,
    s1: String,
): String = StringBuilder(capacity).append(s).append(i).append(s1).toString()

inline fun buildSized(
    capacity: Int,
    s: String,
    i: Int,
    s1: String,
    i1: Int,
): String = StringBuilder(capacity).append(s).append(i).append(s1).append(i1).toString()

inline fun buildSized(
    capacity: Int,
    prefix: String,
    label: String,
): String = StringBuilder(capacity).append(prefix).append(label).toString()

inline fun buildSized(
    capacity: Int,
    s: String,
    s1: String,
    s2: String,
): String = StringBuilder(capacity).append(s).append(s1).append(s2).toString()

inline fun sizedBuilderOf(
    capacity: Int,
    s: String,
    s1: String,
    s2: String,
    s3: String,
): StringBuilder = StringBuilder(capacity).append(s).append(s1).append(s2).append(s3)

inline fun charSequenceLength(
    sequence: CharSequence?,
    sequenceName: String,
    block: ((Any?) -> Any?)?,
    blockName: String,
): Int {
    // Only the null checks use block; the result is just the length.
    Intrinsics.checkNotNullParameter(sequence, sequenceName)
    Intrinsics.checkNotNullParameter(block, blockName)
    return sequence!!.length
}

inline fun appendExceptionLabel(
    view: RecyclerView,
    builder: StringBuilder,
): String = builder.append(view.exceptionLabel()).toString()

inline fun concat(
    s: String,
    i: Int,
): String = s + i

inline fun concat(
    s: String,
    i: Int,
    s1: String,
): String = s + i + s1

inline fun concat(
    s: String,
    l: Long,
): String = s + l

inline fun concat(
    s: String,
    fragment: Fragment,
    s1: String,
): String = s + fragment + s1

inline fun concat(
    s: String,
    s1: String,
): String = s + s1

inline fun concat(
    s: String,
    s1: String,
    s2: String,
): String = s + s1 + s2

inline fun appendAll(
    builder: StringBuilder,
    i: Int,
    s: String,
): String = builder.append(i).append(s).toString()

inline fun appendAll(
    builder: StringBuilder,
    s: String,
    s1: String,
): String = builder.append(s).append(s1).toString()

inline fun appendAll(
    builder: StringBuilder,
    s: String,
    s1: String,
    s2: String,
): String = builder.append(s).append(s1).append(s2).toString()

// A null string counts as "null".
inline fun lengthPlus(
    s: String?,
    i: Int,
): Int = s.toString().length + i

inline fun builderOf(s: String): StringBuilder = StringBuilder().append(s)
