package org.ak2.android.build.configurators

import com.android.build.gradle.AppExtension
import kotlin.test.Test
import kotlin.test.assertEquals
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
            listOf("keystore.file", "keystore.password", "key.alias", "key.password").forEach { extensions.extraProperties["release.$it"] = it }
            extensions.getByType(AppExtension::class.java).apply {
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
}
