/*
 * Tests the ProjectConfigurator plugin against one Gradle test project, built once in the
 * companion object and shared by every test. The fixture applies the plugin, sets SDK levels and
 * release signing properties, and adds an x86 ABI filter. It then forces evaluation so that
 * configuration deferred until after evaluation has run. Each test then inspects the resulting
 * Android extension or tasks.
 */
package org.ak2.android.build.configurators

import com.android.build.gradle.AppExtension
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

class ProjectConfiguratorTest {
    companion object {
        val project = ProjectBuilder.builder().build()
        val android = project.run {
            pluginManager.apply(ProjectConfigurator::class.java)
            extensions.configure(ProjectConfiguration::class.java) {
                it.minSdkVersion = AndroidVersion(21)
                it.compileSdkVersion = AndroidVersion(28)
            }
            // Each property value equals its own suffix, so the release key password is expected
            // to read back as "key.password".
            listOf("keystore.file", "keystore.password", "key.alias", "key.password").forEach { extensions.extraProperties["release.$it"] = it }
            extensions.getByType(AppExtension::class.java).apply {
                defaultConfig.ndk.abiFilters("x86")
                (project as ProjectInternal).evaluate()
            }
        }
    }

    @Test
    fun targetSdkDefaultsToCompileSdk() {
        assertEquals(28, android.defaultConfig.targetSdkVersion?.apiLevel)
    }

    @Test
    fun releaseIsSignedFromItsProperties() {
        assertEquals("key.password", android.buildTypes.getByName("release").signingConfig?.keyPassword)
    }

    @Test
    fun movesOnlyMarkedNativeLibsBeforePackaging() {
        val from = project.file("build/intermediates/ndkBuild/debug/obj/local/x86").apply { mkdirs() }
        listOf("libfoo.so", "libfoo.so_orig", "libbar.so").forEach { from.resolve(it).writeText(it) }
        // Runs the task's actions directly instead of scheduling the task. The assertion then
        // expects only libfoo.so in the merged x86 directory, leaving out libfoo.so_orig and
        // libbar.so.
        project.tasks.getByName("moveNativeLibsDebugx86").run { actions.forEach { it.execute(this) } }
        assertEquals("libfoo.so", project.file("build/intermediates/merged_native_libs/debug/out/lib/x86").list()?.joinToString())
        assertTrue("moveNativeLibsDebugx86" in project.tasks.getByName("packageDebug").dependsOn)
    }
}
