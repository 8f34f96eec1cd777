package app.ui.helpers

fun Collection<*>?.isNotNullOrEmpty() = isNullOrEmpty().not()

fun Collection<*>?.isNullOrEmpty() = this == null || this.isEmpty()

fun MutableMap<String, *>.removeKeysWithPrefix(prefix: String) {
    // Matching keys are copied into a list first, since removing entries while iterating the live
    // key set would fail.
    keys.filter { it.startsWith(prefix) }.forEach { remove(it) }
}

fun <T> MutableCollection<T>.addAllUnique(items: List<T>, unique: Boolean) {
    when {
        // With unique set, only the items not already present are added.
        unique -> addAll(items.filter { it !in this })
        unique.not() -> addAll(items)
    }
}
