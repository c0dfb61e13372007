"""Compiles src/main/res with Debian's aapt into target/resources.ap_, pinning every resource
that res/ defines to the number the first commit's R.java gives it, and writes the
test_config.properties through which Robolectric loads it."""
import os, re, subprocess, sys

framework, target = sys.argv[1], sys.argv[2]
root = os.getcwd()
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
res = os.path.join(root, "src/main/res")
assets = os.path.join(root, "src/main/assets")
gen = os.path.join(target, "generated-res")
os.makedirs(os.path.join(gen, "values"), exist_ok=True)

# R.java's numbers: {(type, name): id}
numbers, kind = {}, None
for line in open(os.path.join(root, "src/main/java/com/melvitia/wbaobei/R.java"), encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = m.group(2)

def aapt(out, *extra):
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", manifest, "-I", framework,
           "-F", out] + list(extra)
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    subprocess.run(cmd, check=True)

# Pass 1: which names res/ defines.
ids = "".join('<item type="id" name="%s"/>\n' % n for (t, n) in numbers if t == "id")
open(os.path.join(gen, "values", "public.xml"), "w").write("<resources>\n%s</resources>\n" % ids)
symbols = os.path.join(target, "symbols")
os.makedirs(symbols, exist_ok=True)
aapt(os.path.join(target, "pass1.ap_"), "-S", gen, "-S", res, "-m", "-J", symbols,
     "--output-text-symbols", symbols)
defined = set()
for line in open(os.path.join(symbols, "R.txt")):
    parts = line.split()
    if parts[0] == "int" and parts[1] != "styleable":
        defined.add((parts[1], parts[2]))

# Pass 2: pinned.
public = "".join('<public type="%s" name="%s" id="%s"/>\n' % (t, n, v)
                 for (t, n), v in sorted(numbers.items()) if (t, n) in defined)
open(os.path.join(gen, "values", "public.xml"), "w").write("<resources>\n%s%s</resources>\n" % (ids, public))
apk = os.path.join(target, "resources.ap_")
aapt(apk, "-S", gen, "-S", res)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.melvitia.wbaobei\n"
            % (apk, manifest))
    if os.path.isdir(assets):
        f.write("android_merged_assets=%s\n" % assets)
