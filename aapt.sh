#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) in the project dir:  bash aapt.sh <build dir>
# Reads <build dir>/aars.txt and test-aars.txt (colon-separated paths from dependency:build-classpath).
#  1. unpacks each aar to <build dir>/aar/<name>/ and its classes.jar into <build dir>/classes
#     (test-only aars, i.e. androidx.test:monitor from Robolectric: classes.jar into test-classes)
#  2. copies src/main/res and the libraries' res, patching what only aapt2 accepts
#  3. aapt v1 -> app R.java + R.txt and the resource apk (with the assets) Robolectric loads;
#     then an R.java for each library package: the symbols of its R.txt with the app's ids
#  4. writes com/android/tools/test_config.properties, which Robolectric reads from the test classpath
#  The bundled databases are kept as SQL (src/main/sql/<name>.sql); each becomes assets/<name>.sqlite.
set -euo pipefail
out=$(realpath "$1")
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$out/generated-sources/r
rm -rf "$out/aar" "$out/res" "$out/assets" "$gen"
mkdir -p "$out/tmp" "$out/aar" "$gen" "$out/classes" "$out/test-classes/com/android/tools"

fix_res() {  # aapt v1: no <id/> tag, no format= on android: attrs, no forward @id/ references
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  find "$1" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

cp -r src/main/res "$out/res"; fix_res "$out/res"
res=(-S "$out/res"); libs=()
IFS=: read -ra files < "$out/aars.txt" || true   # (no trailing newline)
for aar in "${files[@]}"; do
  [[ $aar == *.aar ]] || continue
  d=$out/aar/$(basename "$aar" .aar)
  unzip -qqo "$aar" -d "$d"
  if [[ -f $d/classes.jar ]]; then unzip -qqo "$d/classes.jar" -d "$out/classes"; fi
  if [[ -d $d/res ]]; then fix_res "$d/res"; res+=(-S "$d/res"); fi
  if [[ -s $d/R.txt ]]; then libs+=("$d"); fi   # its code reads its own R class
done
IFS=: read -ra files < "$out/test-aars.txt" || true
for aar in "${files[@]}"; do
  [[ $aar == *.aar ]] || continue
  unzip -qqo "$aar" classes.jar -d "$out/aar/test"
  unzip -qqo "$out/aar/test/classes.jar" -d "$out/test-classes"
done

mkdir -p "$out/assets"
if [[ -d src/main/assets ]]; then cp -r src/main/assets/. "$out/assets/"; fi
for sql in src/main/sql/*.sql; do
  [[ -e $sql ]] || continue
  sqlite3 "$out/assets/$(basename "$sql" .sql).sqlite" < "$sql"
done
assets=(-A "$out/assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --output-text-symbols "$out" -F "$out/resources.apk"

for d in "${libs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; $1 = $2 = $3 = ""; val[k] = substr($0, 4); next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    ($2 " " $3) in val {
      if ($2 != type) { if (type != "") print "  }"; type = $2; print "  public static final class " type " {" }
      print "    public static final " $1 " " $3 " = " val[$2 " " $3] ";"
    }
    END { if (type != "") print "  }"; print "}" }' "$out/R.txt" "$d/R.txt" > "$gen/${pkg//.//}/R.java"
done

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
EOF
