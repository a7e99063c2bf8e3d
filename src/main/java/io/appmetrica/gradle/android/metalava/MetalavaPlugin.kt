/*
 * Gives every variant of an Android library module a JavaExec task that runs the metalava Driver
 * and writes that variant's API signature file to build/metalava/<variant>/api.txt. A metalava
 * configuration supplies the tool's classpath. The boot classpath comes from the SDK components,
 * and the sources come from the variant. Nothing happens unless the library plugin is applied, so
 * application modules get no such tasks.
 */
package io.appmetrica.gradle.android.metalava

import com.android.build.api.variant.LibraryAndroidComponentsExtension
import com.android.build.api.variant.LibraryVariant
import com.android.build.gradle.LibraryPlugin
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.tasks.JavaExec
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.withType

class MetalavaPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val metalava = project.configurations.create("metalava") {
            // defaultDependencies applies only when the build declares no dependencies of its own
            // for this configuration.
            defaultDependencies { add(project.dependencies.create("com.android.tools.metalava:metalava:1.0.0-alpha06")) }
        }
        // withType also runs the block for a plugin that is applied later, so it does not matter
        // which plugin goes first.
        project.plugins.withType<LibraryPlugin>() {
            project.configure<LibraryAndroidComponentsExtension>() {
                val bootClasspath = project.files(sdkComponents.bootClasspath)
                onVariants { variant: LibraryVariant ->
                    val sources = project.files(variant.sources.java.all)
                    val apiFile = project.layout.buildDirectory.file("metalava/${variant.name}/api.txt")
                    // The variant name is capitalized into the task name, so variant release gives
                    // metalavaRelease.
                    project.tasks.register<JavaExec>("metalava${variant.name.capitalize()}") {
                        description = "Write the API signature file of ${variant.name} classes"
                        classpath = metalava
                        mainClass.set("com.android.tools.metalava.Driver")
                        // Declaring the sources as inputs and the api file as output lets Gradle
                        // skip the task when neither has changed.
                        inputs.files(sources)
                        outputs.file(apiFile)
                        // The provider is evaluated at execution, so paths resolve late; asPath
                        // joins files with the platform path separator, which Driver splits on.
                        argumentProviders.add {
                            listOf("--source-path", sources.asPath, "--classpath", bootClasspath.asPath, "--api", apiFile.get().asFile.path)
                        }
                    }
                }
            }
        }
    }
}
