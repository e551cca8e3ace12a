package sequence

class GeneratorSequence<T : Any>(
    val seed: () -> T?,
    val nextFunction: (T) -> T?
) : Sequence<T> {

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            var nextItem: T? = null
            var nextIteratorState: Int = -2 // -2 not started, -1 next item not computed yet, 0 no more items, 1 next item ready

            fun calcNext() {
                // The seed runs only on the first computation. Later items come from the previous
                // one, which is non-null because calcNext is reached again only after state 1.
                nextItem = if (nextIteratorState == -2) seed()
                else nextFunction(nextItem!!)
                // A null result ends the sequence for good: calcNext runs only for negative
                // states, so state 0 is never left.
                nextIteratorState = if (nextItem == null) 0 else 1
            }

            override fun next(): T {
                if (nextIteratorState < 0)
                    calcNext()

                if (nextIteratorState == 0)
                    throw NoSuchElementException()
                @Suppress("UNCHECKED_CAST")
                val result = nextItem as T
                nextIteratorState = -1 // Do not precalc next here -- do it on hasNext
                return result
            }

            override fun hasNext(): Boolean {
                if (nextIteratorState < 0)
                    calcNext()
                return nextIteratorState == 1
            }
        }
    }
}
