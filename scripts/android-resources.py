#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AndroidX/Material/Coil AARs (classes into
target/classes or target/test-classes, res/ for aapt), runs Debian's aapt v1 to make the app's R and
the resource package Robolectric loads, writes each library's R class and Robolectric's test config."""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def unpack(scope, classes_dir):
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, "aar", scope, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(T, "aar-unpacked", name)
        stamp = os.path.join(out, ".done")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            fix_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        copied = os.path.join(classes_dir, "META-INF", "aar-" + name)
        if os.path.exists(copied):
            libs.append((package(out), out))
            continue
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if not n.startswith("META-INF/") or n.endswith(".kotlin_module") or "services/" in n:
                            z.extract(n, classes_dir)
        os.makedirs(os.path.dirname(copied), exist_ok=True)
        open(copied, "w").close()
        libs.append((package(out), out))
    return libs


def package(out):
    return re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)


def fix_res(res):
    """aapt v1 can't read a few newer forms in these AARs' res; rewrite them in the unpacked copy."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
        if not os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def symbols(path):
    table = {}
    for line in open(path):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return table


def write_library_r(libs):
    merged = symbols(os.path.join(T, "aapt", "R.txt"))
    digest = hashlib.sha1(open(os.path.join(T, "aapt", "R.txt"), "rb").read()).hexdigest()
    stamp = os.path.join(T, "library-r", ".digest")
    if os.path.exists(stamp) and open(stamp).read() == digest:
        return
    src = os.path.join(T, "library-r", "src")
    shutil.rmtree(os.path.join(T, "library-r"), ignore_errors=True)
    done = set()
    for pkg, out in libs:
        rtxt = os.path.join(out, "R.txt")
        if pkg in done or pkg == "com.bravara.app" or not os.path.exists(rtxt):
            continue
        done.add(pkg)
        types = {}
        for key in symbols(rtxt):
            if key in merged:
                types.setdefault(key[0], []).append(key[1])
        body = []
        for typ, names in sorted(types.items()):
            body.append("  public static final class %s {" % typ)
            for name in names:
                kind, value = merged[(typ, name)]
                body.append("    public static final %s %s = %s;" % (kind, name, value.replace("{", "new int[]{")
                                                                      if kind == "int[]" else value))
            body.append("  }")
        d = os.path.join(src, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, "R.java"), "w") as f:
            f.write("package %s;\npublic final class R {\n%s\n}\n" % (pkg, "\n".join(body)))
    files = glob.glob(os.path.join(src, "**", "R.java"), recursive=True)
    subprocess.run(["javac", "-nowarn", "-d", os.path.join(T, "classes")] + files, check=True)
    open(stamp, "w").write(digest)


def main():
    libs = unpack("main", os.path.join(T, "classes"))
    unpack("test", os.path.join(T, "test-classes"))
    gen = os.path.join(T, "generated-sources", "aapt")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(os.path.join(T, "aapt"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src/main/res")]
    for _, out in libs:
        res = os.path.join(out, "res")
        if os.path.isdir(res) and os.listdir(res):
            cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-J", gen, "--output-text-symbols", os.path.join(T, "aapt"),
            "-F", os.path.join(T, "resources.ap_")]
    subprocess.run(cmd, check=True)
    write_library_r(libs)
    cfg = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.bravara.app\n"
                % (os.path.join(ROOT, "src/main/AndroidManifest.xml"), os.path.join(T, "resources.ap_")))


if __name__ == "__main__":
    sys.exit(main())
