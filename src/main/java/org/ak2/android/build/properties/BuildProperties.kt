/*
 * Reads a Gradle project property and casts it to the requested type; a missing key gives null
 * when optional, otherwise an error.
 */
package org.ak2.android.build.properties

import kotlin.reflect.KClass
import org.gradle.api.Project

class BuildProperties(private val project: Project) {
    fun <T : Any> getValue(key: String, type: KClass<T>, optional: Boolean): T? {
        val value = project.findProperty(key) ?: if (optional) return null else error("Property $key is not set")
        return type.javaObjectType.cast(value)
    }
}
