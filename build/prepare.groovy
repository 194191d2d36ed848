// The Android part of the build, run by gmavenplus in the compile phase (pom.xml):
// 1. each AAR's classes.jar (jetified where it still names android.support) into target/test-classes,
// 2. Debian's aapt v1 makes R for the app and every library package, and the resource package Robolectric loads,
// 3. kotlinc (1.7.22 with the Android Extensions plugin) over the Kotlin and Java sources, then javac.
// Sources are src/main/java and stubs/src, less the files named in build/left-out.txt.
import com.android.tools.build.jetifier.core.config.ConfigParser
import com.android.tools.build.jetifier.processor.FileMapping
import com.android.tools.build.jetifier.processor.Processor

import javax.tools.ToolProvider

File base = project.basedir
File target = new File(project.build.directory)
File classes = new File(project.build.outputDirectory)
File testClasses = new File(project.build.testOutputDirectory)
// AAR classes go to target/test-classes: kotlinc won't read them from its own output folder, and the tests need them
File aarClasses = testClasses
File aarRoot = new File(target, 'aar')
File genDir = new File(target, 'generated-sources/r')
File apk = new File(target, 'resources.ap_')
File manifest = new File(base, 'src/main/AndroidManifest.xml')
File resMain = new File(base, 'src/main/res')
String frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def jetify = ['arouter-api', 'refresh-layout-kernel', 'refresh-header-classics', 'refresh-footer-classics', 'refresh-drawable-paint']
def run = { List<String> cmd ->
    def p = new ProcessBuilder(cmd).inheritIO().start()
    if (p.waitFor() != 0) throw new IllegalStateException("failed: " + cmd.take(3).join(' '))
}
classes.mkdirs()
testClasses.mkdirs()

// 1. AARs
def resDirs = []
def packages = ['net.fenrevia.libroot', 'com.tencent.qcloud.tuicore']
def jarPath = [System.getProperty('java.home')]
project.artifacts.each { a ->
    if (a.type != 'aar') {
        if (a.scope != 'test') jarPath << a.file.path
        return
    }
    File dir = new File(aarRoot, a.artifactId)
    File into = aarClasses
    if (!dir.exists()) {
        ant.unzip(src: a.file, dest: dir)
        File jar = new File(dir, 'classes.jar')
        if (a.artifactId in jetify && jar.exists()) {
            File out = new File(dir, 'classes-jetified.jar')
            Processor.getField('Companion').get(null)
                    .createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, false, false, false, null)
                    .transform2([new FileMapping(jar, out)] as Set, true, false)
            jar = out
        }
        if (jar.exists()) ant.unzip(src: jar, dest: into)
        if (new File(dir, 'libs').exists()) new File(dir, 'libs').eachFileMatch(~/.*\.jar/) { ant.unzip(src: it, dest: into) }
        // aapt v1 rejects <id name="x"/> in values files
        if (new File(dir, 'res').exists()) new File(dir, 'res').eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                f.text = f.text.replaceAll(/<id name=/, '<item type="id" name=')
            }
        }
    }
    if (new File(dir, 'res').exists() && a.scope != 'test') {
        resDirs << new File(dir, 'res').path
        def m = new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
}

// 2. aapt
genDir.mkdirs()
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path, '-S', resMain.path]
resDirs.each { aapt += ['-S', it] }
aapt += ['--extra-packages', packages.unique().join(':'), '-I', frameworkRes, '-J', genDir.path, '-F', apk.path]
if (new File(base, 'src/main/assets').exists()) aapt += ['-A', new File(base, 'src/main/assets').path]
run(aapt)
File config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=net.fenrevia.q5\n"

// 3. kotlinc, then javac
def leftOut = new File(base, 'build/left-out.txt').readLines()*.trim().findAll { it && !it.startsWith('#') } as Set
def sources = []
[new File(base, 'src/main/java'), new File(base, 'stubs/src')].findAll { it.exists() }.each { root ->
    root.eachFileRecurse { f ->
        def rel = base.toPath().relativize(f.toPath()).toString()
        if ((f.name.endsWith('.kt') || f.name.endsWith('.java')) && !(rel in leftOut)) sources << f
    }
}
genDir.eachFileRecurse { if (it.name.endsWith('.java')) sources << it }
File stamp = new File(target, 'compile.stamp')
String key = (sources.collect { it.path + ':' + it.lastModified() }.sort() + [apk.lastModified()]).join('\n').md5()
if (stamp.exists() && stamp.text == key) {
    log.info('Q5 sources unchanged: compile skipped')
    return
}
String cp = ([classes.path, aarClasses.path] + jarPath.drop(1)).join(File.pathSeparator)
String repo = session.localRepository.basedir
def tool = { String g, String a, String v -> "${repo}/${g.replace('.', '/')}/${a}/${v}/${a}-${v}.jar" }
String kv = project.properties['kotlin.version']
def kotlinCp = [tool('org.jetbrains.kotlin', 'kotlin-compiler-embeddable', kv), tool('org.jetbrains.kotlin', 'kotlin-stdlib', kv),
                tool('org.jetbrains.kotlin', 'kotlin-script-runtime', kv), tool('org.jetbrains.kotlin', 'kotlin-reflect', kv),
                tool('org.jetbrains.kotlin', 'kotlin-daemon-embeddable', kv), tool('org.jetbrains.intellij.deps', 'trove4j', '1.0.20200330'),
                tool('org.jetbrains', 'annotations', '13.0')].join(File.pathSeparator)
String android = project.artifacts.find { it.artifactId == 'android-all' }.file.path
File args = new File(target, 'kotlinc.args')
args.text = (['-Xplugin=' + tool('org.jetbrains.kotlin', 'kotlin-android-extensions', kv),
              '-P', 'plugin:org.jetbrains.kotlin.android:package=net.fenrevia.q5',
              '-P', "plugin:org.jetbrains.kotlin.android:variant=main;${resMain.absolutePath}",
              '-Xskip-metadata-version-check', '-Xnullability-annotations=@android.annotation:ignore', '-Xnullability-annotations=@androidx.annotation:ignore', '-jvm-target', '1.8', '-no-stdlib', '-no-reflect', '-nowarn',
              '-cp', android + File.pathSeparator + cp, '-d', classes.path] + sources*.path)
        .collect { '"' + it.replace('\\', '\\\\') + '"' }.join('\n')
if (sources.any { it.name.endsWith('.kt') }) {
    run(['java', '-Xmx3g', '-cp', kotlinCp, 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + args.path])
}
def javaSources = sources.findAll { it.name.endsWith('.java') }*.path
def javac = ToolProvider.systemJavaCompiler
int rc = javac.run(null, null, null, (['-nowarn', '-proc:none', '-encoding', 'UTF-8', '-cp', android + File.pathSeparator + cp,
                                       '-d', classes.path] + javaSources) as String[])
if (rc != 0) throw new IllegalStateException('javac failed')
stamp.text = key
