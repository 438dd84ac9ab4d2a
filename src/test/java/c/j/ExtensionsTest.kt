/*
 * Checks three extension functions. Pattern.toRegex keeps the pattern and maps CASE_INSENSITIVE to
 * IGNORE_CASE. String.toSortedSet keeps each character once, in sorted order. isKotlinClass is
 * true for this Kotlin test class and false for String.
 */
package c.j

import com.fasterxml.jackson.b.a.isKotlinClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.regex.Pattern

class ExtensionsTest {

    @Test
    fun toRegexKeepsPatternAndFlags() {
        val regex = Pattern.compile("a+b", Pattern.CASE_INSENSITIVE).toRegex()
        assertEquals("a+b", regex.pattern)
        assertEquals(setOf(RegexOption.IGNORE_CASE), regex.options)
        assertTrue(regex.matches("AAb"))
    }

    @Test
    fun toSortedSetGivesTheDistinctCharactersInOrder() {
        assertEquals(listOf('a', 'b', 'n'), "banana".toSortedSet().toList())
    }

    @Test
    fun isKotlinClassTellsKotlinFromJava() {
        assertTrue(ExtensionsTest::class.java.isKotlinClass())
        assertFalse(String::class.java.isKotlinClass())
    }
}
