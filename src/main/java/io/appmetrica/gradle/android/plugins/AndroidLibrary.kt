/*
 * Configures an Android library module as a Gradle plugin: it applies the quality-check and
 * metalava plugins, then pins Java 7 compatibility. The same version drives both the Android
 * compile options and the Kotlin JVM target, so Java and Kotlin output stay aligned.
 */
package io.appmetrica.gradle.android.plugins

import com.android.build.gradle.LibraryExtension
import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.findPlugin
import org.gradle.kotlin.dsl.typeOf
import org.gradle.kotlin.dsl.withType
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

class AndroidLibrary : Plugin<Project> {
    override fun apply(project: Project) {
        project.apply(plugin = "io.appmetrica.android.quality_check")

        project.apply(plugin = "io.appmetrica.metalava")

        configureJavaVersion(project = project, version = JavaVersion.VERSION_1_7)
    }

    private fun configureJavaVersion(project: Project, version: JavaVersion) {
        with(project) {
            fun configuration(extension: LibraryExtension) = extension.compileOptions {
                sourceCompatibility = version
                targetCompatibility = version
            }

            // Tries the extension by type, then as a convention plugin object, and only if both
            // are null passes the setup to convention.configure.
            convention.findByType(typeOf<LibraryExtension>())?.run { configuration(this) }
                ?: convention.findPlugin<LibraryExtension>()?.run { configuration(this) }
                ?: convention.configure(typeOf<LibraryExtension>()) { configuration(this) }

            // Java 7 is mapped to the Kotlin JVM target 1.6
            fun configuration(task:KotlinCompile) {
                // Any other version passes through its toString, e.g. VERSION_1_8 gives "1.8".
                task.kotlinOptions.jvmTarget = when(version) {
                    JavaVersion.VERSION_1_7 -> JavaVersion.VERSION_1_6.toString()
                    else -> version.toString()
                }
            }
            // This action also reaches KotlinCompile tasks registered after this plugin runs.
            tasks.withType<KotlinCompile> { configuration(this) }
        }
    }
}
