/*
 * Reports whether a class carries exactly one kotlin.Metadata annotation; none or duplicates give
 * false.
 */
package com.fasterxml.jackson.b.a

private val metadataFqName = "kotlin.Metadata"

fun Class<*>.isKotlinClass(): Boolean {
    // Folds over the annotations, keeping the first match; a second match makes the function
    // return false at once.
    return declaredAnnotations
            .fold(null as Annotation?) { acc, a -> if (a.annotationClass.java.name != metadataFqName) acc else if (acc != null) return false else a }
            .let { it != null }
}
