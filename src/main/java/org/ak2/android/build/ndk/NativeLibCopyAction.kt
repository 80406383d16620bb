/*
 * Registers, for each application variant and ABI filter, a Copy task that moves ndk-build shared
 * libraries into the merged native libs directory. NativeConfiguratorImpl creates the tasks, and
 * NativeLibCopyAction sets each task's source, filter, target and ordering.
 */
package org.ak2.android.build.ndk

import com.android.build.gradle.AppExtension
import com.android.build.gradle.BaseExtension
import com.android.build.gradle.api.BaseVariant
import java.io.File
import org.ak2.android.build.configurators.androidProject
import org.gradle.api.Action
import org.gradle.api.file.CopySpec
import org.gradle.api.tasks.Copy

internal class NativeLibCopyAction(private val configurator: NativeConfiguratorImpl, private val moveTaskName: String, private val android: BaseExtension, private val variant: BaseVariant, private val arch: String, private val packageTaskName: String, private val buildTaskName: String, private val mergeNativeLibsTaskName: String) : Action<Copy> {
    override fun execute(copyTask: Copy) {
        val fromDir = android.androidProject.file("build/intermediates/ndkBuild/" + variant.name + "/obj/local/" + arch)
        val toDir = android.androidProject.file("build/intermediates/merged_native_libs/" + variant.name + "/out/lib/" + arch)
        copyTask.from(fromDir, object : Action<CopySpec> {
            override fun execute(copySpec: CopySpec) {
                copySpec.include("lib*.so")
                // A library is skipped unless a sibling file exists whose name is its canonical
                // path plus "_orig".
                copySpec.exclude({ fileTreeElement ->
                    !File(fileTreeElement.file.canonicalPath + "_orig").exists()
                })
            }
        })
        copyTask.into(toDir)
        // The copy runs after ndk-build and the merge step, so the merged output already exists
        // when the copy writes into it.
        copyTask.dependsOn(buildTaskName, mergeNativeLibsTaskName)
        // Packaging waits for this copy; getByName throws if the package task is not registered.
        copyTask.project.tasks.getByName(packageTaskName).dependsOn(moveTaskName)
    }
}

internal class NativeConfiguratorImpl {
    fun configure(android: AppExtension) {
        android.applicationVariants.all { variant ->
            val name = variant.name.capitalize()
            // A null abiFilters set creates no tasks for the variant.
            android.defaultConfig.ndk.abiFilters?.forEach { arch ->
                val moveTaskName = "moveNativeLibs$name$arch"
                android.androidProject.tasks.create(moveTaskName, Copy::class.java, NativeLibCopyAction(this, moveTaskName, android, variant, arch, "package$name", "externalNativeBuild$name", "merge${name}NativeLibs"))
            }
        }
    }
}
