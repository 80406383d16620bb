package org.ak2.android.build.configurators

import com.android.build.gradle.AppExtension
import com.android.build.gradle.BaseExtension
import org.ak2.android.build.ndk.NativeConfiguratorImpl
import org.ak2.android.build.properties.BuildProperties
import org.ak2.android.build.signing.SigningConfigParams
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Wraps an SDK level as its numeric API code.
 */
class AndroidVersion(val code: Int)

open class ProjectConfiguration {
    /**
     * Lateinit, so reading it before the build script assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var minSdkVersion: AndroidVersion
    lateinit var compileSdkVersion: AndroidVersion
    var targetSdkVersion: AndroidVersion? = null
}

/**
 * Reads the extension's declared "project" field through reflection.
 */
val BaseExtension.androidProject: Project
    get() = BaseExtension::class.java.getDeclaredField("project").also { it.isAccessible = true }.get(this) as Project

val ProjectConfiguration.effectiveTargetSdkVersionCode: Int
    get() {
        // Without an explicit target, the larger of min and compile is used; for example min 21
        // and compile 33 give 33.
        return targetSdkVersion?.code ?: maxOf(minSdkVersion.code, compileSdkVersion.code)
    }

/**
 * Builds signing parameters from properties prefixed by the build type name, such as
 * "release.keystore.file".
 */
internal fun loadSigningConfig(buildType: String, p: BuildProperties): SigningConfigParams? {
    val keystoreFileKey = "$buildType.keystore.file"
    val keystorePasswordKey = "$buildType.keystore.password"
    val keyAliasKey = "$buildType.key.alias"
    val keyPasswordKey = "$buildType.key.password"

    // The keystore file is optional; without it there is no signing config
    val storeFile: String? = p.getValue(keystoreFileKey, String::class, true)
    // A missing or empty keystore path disables signing for this build type, and storeFile is
    // non-null past this check.
    if (storeFile.isNullOrEmpty()) {
        return null
    }
    val storePassword: String? = p.getValue(keystorePasswordKey, String::class, false)
    val keyAlias: String? = p.getValue(keyAliasKey, String::class, false)
    val keyPassword: String? = p.getValue(keyPasswordKey, String::class, false)
    return SigningConfigParams(storeFile, storePassword, keyAlias, keyPassword)
}

class ProjectConfigurator : Plugin<Project> {
    override fun apply(project: Project) {
        val config = project.extensions.create("androidBuild", ProjectConfiguration::class.java)
        // Runs after the build script has filled in the androidBuild extension, so the lateinit
        // versions can be read here.
        project.afterEvaluate {
            project.extensions.getByType(AppExtension::class.java).run {
                compileSdkVersion(config.compileSdkVersion.code)
                defaultConfig.minSdkVersion(config.minSdkVersion.code)
                defaultConfig.targetSdkVersion(config.effectiveTargetSdkVersionCode)
                buildTypes.forEach { buildType ->
                    val params = loadSigningConfig(buildType.name, BuildProperties(project)) ?: return@forEach
                    // maybeCreate reuses a signing config of the same name if one exists.
                    buildType.signingConfig = signingConfigs.maybeCreate(buildType.name).apply {
                        // A relative path resolves against the project directory.
                        storeFile = project.file(params.storeFile)
                        storePassword = params.storePassword
                        keyAlias = params.keyAlias
                        keyPassword = params.keyPassword
                    }
                }
                NativeConfiguratorImpl().configure(this)
            }
        }
        // Applied synchronously, so the application extension exists before the afterEvaluate
        // callback needs it.
        project.pluginManager.apply("com.android.application")
    }
}
