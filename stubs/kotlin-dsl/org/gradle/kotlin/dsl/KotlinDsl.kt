// Stand-in for the functions of Gradle's Kotlin DSL that the plugins call: this Gradle lacks it
package org.gradle.kotlin.dsl

import org.gradle.api.DomainObjectCollection
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.Convention
import org.gradle.api.reflect.TypeOf
import org.gradle.api.tasks.TaskContainer

inline fun <reified T : Plugin<Project>> Project.apply() = pluginManager.apply(T::class.java)

fun Project.apply(plugin: String) = pluginManager.apply(plugin)

inline fun <reified T : Any> Project.configure(noinline configuration: T.() -> Unit) =
    extensions.configure(T::class.java, configuration)

inline fun <reified T : Task> TaskContainer.register(name: String, noinline configuration: T.() -> Unit) =
    register(name, T::class.java, configuration)

inline fun <reified S : Any> DomainObjectCollection<in S>.withType(noinline configuration: S.() -> Unit) =
    withType(S::class.java, configuration)

inline fun <reified T : Any> Convention.findPlugin(): T? = findPlugin(T::class.java)

/**
 * Gradle's Kotlin DSL keeps the full generic type here; this stub builds TypeOf from the raw
 * class, so type arguments are dropped.
 */
inline fun <reified T> typeOf(): TypeOf<T> = TypeOf.typeOf(T::class.java)
