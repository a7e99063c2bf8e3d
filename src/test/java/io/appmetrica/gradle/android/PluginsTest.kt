/*
 * Builds throwaway Gradle projects with ProjectBuilder, applies the given plugin ids in order,
 * writes empty source files and forces evaluation, then inspects the tasks that result. Both
 * library and application modules are expected to get the same code-quality tasks whatever the
 * plugin order. The library convention plugin is also checked for Java and Kotlin target levels
 * and for the metalavaRelease command line.
 */
package io.appmetrica.gradle.android

import com.android.build.gradle.BaseExtension
import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.plugins.quality.Checkstyle
import org.gradle.api.tasks.JavaExec
import org.gradle.testfixtures.ProjectBuilder
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile
import org.junit.Assert.assertEquals
import org.junit.Test

class PluginsTest {
    private fun project(vararg plugins: String) = ProjectBuilder.builder().build().run {
        plugins.forEach { pluginManager.apply(it) }
        // The Android plugin cannot evaluate without a compile SDK, and 33 is what the android-33
        // boot classpath check below relies on.
        extensions.getByType(BaseExtension::class.java).compileSdkVersion(33)
        for (path in listOf("main/java/A.java", "test/java/ATest.java", "main/java/R.java")) {
            // Parent directories are created first because writeText does not create them; empty
            // files suffice, since only file names are checked.
            file("src/$path").apply { parentFile.mkdirs() }.writeText("")
        }
        (this as ProjectInternal).evaluate()
    }

    /**
     * Names are sorted so that the comparisons do not depend on the order in which Gradle reports
     * dependencies.
     */
    private fun Project.dependencies(task: String) =
        tasks.getByName(task).taskDependencies.getDependencies(null).map { it.name }.sorted()

    private fun assertChecks(project: Project) = with(project) {
        assertEquals(listOf("codequalityDebug", "codequalityRelease"), dependencies("codequality"))
        assertEquals(listOf("checkstyleRelease", "lintRelease", "pmdRelease"), dependencies("codequalityRelease"))
        val checkstyle = tasks.getByName("checkstyleDebug") as Checkstyle
        assertEquals(listOf("A.java", "ATest.java"), checkstyle.source.files.map { it.name }.sorted())
    }

    // the quality check goes first: the order does not matter
    @Test
    fun checksLibrary() = assertChecks(project("io.appmetrica.android.quality_check", "com.android.library"))

    /**
     * The same checks, with the Android plugin applied first, cover the other order.
     */
    @Test
    fun checksApplication() = assertChecks(project("com.android.application", "io.appmetrica.android.quality_check"))

    @Test
    fun configuresLibrary() = with(project("com.android.library", "kotlin-android", "io.appmetrica.android.library")) {
        assertChecks(this)
        val java = extensions.getByType(BaseExtension::class.java).compileOptions
        val kotlin = (tasks.getByName("compileReleaseKotlin") as KotlinCompile).kotlinOptions
        // Java levels come from the Android extension and the Kotlin target from the release
        // compile task; all three go into one string, so a failure shows every value.
        assertEquals("1.7 1.7 1.6", "${java.sourceCompatibility} ${java.targetCompatibility} ${kotlin.jvmTarget}")

        val args = (tasks.getByName("metalavaRelease") as JavaExec).argumentProviders.flatMap { it.asArguments() }
        // Even indices hold option names and odd indices their values: args[1] is the source path,
        // args[3] the classpath and args[5] the api file.
        assertEquals(listOf("--source-path", "--classpath", "--api"), args.filterIndexed { i, _ -> i % 2 == 0 })
        assert(args[1].startsWith(file("src/main/java").path) && args[3].contains("android-33/android.jar"))
        assertEquals(file("build/metalava/release/api.txt").path, args[5])
    }
}
