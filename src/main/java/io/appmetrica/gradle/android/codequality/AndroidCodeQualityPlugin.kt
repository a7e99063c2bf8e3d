package io.appmetrica.gradle.android.codequality

import com.android.build.api.artifact.MultipleArtifact
import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import com.android.build.api.variant.ApplicationVariant
import com.android.build.api.variant.LibraryAndroidComponentsExtension
import com.android.build.api.variant.LibraryVariant
import com.android.build.api.variant.Variant
import com.android.build.gradle.AppPlugin
import com.android.build.gradle.LibraryPlugin
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.quality.Checkstyle
import org.gradle.api.plugins.quality.Pmd
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.withType

@Suppress("Unused")
class AndroidCodeQualityPlugin : Plugin<Project> {
    companion object {
        private val DEFAULT_EXCLUDE_CLASSES = listOf(
            "**/R.java",
            "**/BuildConfig.java",
        )
    }

    override fun apply(project: Project) {
        // Base plugin that provides the aggregate "codequality" task
        project.apply<CodeQualityPlugin>()
        // The `withType` action also runs if the Android plugin is applied later, so plugin order
        // in the build script does not matter.
        project.plugins.withType<LibraryPlugin>() {
            project.configure<LibraryAndroidComponentsExtension>() {
                onVariants { variant: LibraryVariant ->
                    project.configureForVariant(variant)
                }
            }
        }
        project.plugins.withType<AppPlugin>() {
            project.configure<ApplicationAndroidComponentsExtension>() {
                onVariants { variant: ApplicationVariant ->
                    project.configureForVariant(variant)
                }
            }
        }
    }

    private fun Project.configureForVariant(variant: Variant) {
        val checkstyleTask = configureCheckstyle(variant)
        val pmdTask = configurePmd(variant)
        val codequalityTask = project.tasks.register("codequality${variant.name.capitalize()}") {
            group = "verification"
            description = "Run codestyle analysis for ${variant.name} classes"
            dependsOn(checkstyleTask)
            dependsOn(pmdTask)
            // `named` throws if no lint task with this name exists when this task is configured.
            dependsOn(tasks.named("lint${variant.name.capitalize()}"))
        }
        // `codequality` is created by `CodeQualityPlugin`, so that plugin must be applied before
        // any variant callback runs.
        tasks.named("codequality") {
            dependsOn(codequalityTask)
        }
    }

    private fun Project.configureCheckstyle(variant: Variant): TaskProvider<Checkstyle> {
        val variants = variant.getAllVariants()
        return project.tasks.register<Checkstyle>("checkstyle${variant.name.capitalize()}") {
            description = "Run Checkstyle analysis for ${variant.name} classes"
            // The classpath holds the compiled class directories of both the main and unit-test
            // components.
            classpath = project.files(variants.map { it.artifacts.getAll(MultipleArtifact.ALL_CLASSES_DIRS) })
            source(variants.map { it.sources.java.all })
            exclude(DEFAULT_EXCLUDE_CLASSES)
        }
    }

    private fun Project.configurePmd(variant: Variant): TaskProvider<Pmd> {
        val variants = variant.getAllVariants()
        return tasks.register<Pmd>("pmd${variant.name.capitalize()}") {
            description = "Run PMD analysis for ${variant.name} classes"
            source(variants.map { it.sources.java.all })
            // Only Java files are analysed, even though whole source directories are added.
            include("**/*.java")
            exclude(DEFAULT_EXCLUDE_CLASSES)
        }
    }

    /**
     * `unitTest` is null when the variant has no unit-test component, and `listOfNotNull` then
     * leaves only the variant itself.
     */
    private fun Variant.getAllVariants() = listOfNotNull(this, this.unitTest)
}
