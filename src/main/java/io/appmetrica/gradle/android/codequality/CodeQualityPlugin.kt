package io.appmetrica.gradle.android.codequality

import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply

class CodeQualityPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        // Their conventions give every Checkstyle and Pmd task its tool classpath and configuration.
        project.apply(plugin = "checkstyle")
        project.apply(plugin = "pmd")
        // register is lazy, so the configuration block runs only when the task is first requested.
        project.tasks.register("codequality") {
            group = "verification"
            description = "Run codestyle analysis for all variants"
        }
    }
}
