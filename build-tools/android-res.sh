#!/usr/bin/env bash
# Android resource step of the Maven build (antrun, phase generate-sources).
#  1. unzips each AAR that maven-dependency-plugin copied to target/aar-files/{main,test}
#     into target/aars/<name>/, and its classes.jar (+ libs/*.jar) into target/classes,
#     where javac and surefire see them (kotlinc too, as it writes to target/kotlin-classes);
#  2. rewrites the aapt2-only syntax in AAR resources that Debian's aapt (v1) rejects;
#  3. framework resources newer than Debian's framework-res.apk (API 29) that the AARs
#     name (android:lStar, @android:color/system_*...) are declared, with their real ids
#     from android-all's android.R, in a small extra include (target/android-ext);
#  4. aapt: the app's R.java, resources.ap_ for Robolectric, and an R class for each AAR
#     package made from its R.txt with the app's final ids;
#  5. writes com/android/tools/test_config.properties (Robolectric build-system API).
set -euo pipefail
export LC_ALL=C   # one collation for sort, comm and join

BUILD=${1:?build dir}              # ${project.build.directory}
MANIFEST=${2:?AndroidManifest.xml} # src/main/AndroidManifest.xml
RES=${3:?res dir}                  # src/main/res
FRAMEWORK=${4:?framework-res.apk}  # Debian: /usr/share/android-framework-res/framework-res.apk
ANDROID_ALL=${5:?android-all jar}  # org.robolectric:android-all (for android.R ids)
AAPT=${6:-aapt}

AARS=$BUILD/aars
GEN=$BUILD/generated-sources/r
APK=$BUILD/resources.ap_
EXT=$BUILD/android-ext
mkdir -p "$AARS" "$BUILD/classes" "$BUILD/test-classes/com/android/tools"

fix_res() {   # aapt2-only syntax -> aapt v1
  # <id name=x/> -> <item type="id"/>; <dimen>30%</dimen> -> fraction item;
  # no format= on a framework attr (android:x) named in a declare-styleable
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r perl -pi -e '
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<dimen name="([^"]+)">\s*([-0-9.]+%p?)\s*</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
    s#<attr((?:\s+\w+="[^"]*")*?)\s+format="[^"]*"((?:\s+\w+="[^"]*")*)\s*/>#my ($a,$b)=($1,$2); "$a$b" =~ /name="android:/ ? "<attr$a$b/>" : $&#ge;'
  # <macro name=m>value</macro> (aapt2): put the value where @macro/m is used, drop the macro
  local defs
  defs=$(grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$1" || true)
  [ -z "$defs" ] && return 0
  printf '%s\n' "$defs" > "$1/../macros.txt"
  grep -rlE '@macro/|<macro ' "$1" | xargs -r perl -pi -e '
    BEGIN { open(M, "<", "'"$1"'/../macros.txt"); while (<M>) { $m{$1} = $2 if /<macro name="([^"]+)">([^<]*)<\/macro>/ } }
    s#\s*<macro name="[^"]+">[^<]*</macro>##g;
    s#\@macro/([\w.]+)#exists $m{$1} ? $m{$1} : "\@macro/$1"#ge;'
}

extract() {   # unzip each AAR once; its classes.jar (+ libs/*.jar) -> target/classes
  local f d j
  for f in "$@"; do
    [ -e "$f" ] || continue
    d=$AARS/$(basename "$f" .aar)
    if [ ! -e "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$f" -d "$d"
      [ -d "$d/res" ] && fix_res "$d/res"
      touch "$d/.done"
    fi
    mark=$BUILD/classes/META-INF/aars/$(basename "$f")
    if [ ! -e "$mark" ]; then
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d "$BUILD/classes"
      done
      mkdir -p "$(dirname "$mark")"; touch "$mark"
    fi
  done
  rm -f "$BUILD/classes/META-INF/MANIFEST.MF"
}
# aar-files/test holds every AAR of the graph (all scopes), aar-files/main the non-test ones
extract "$BUILD"/aar-files/test/*.aar

# app res first (first match wins in aapt), then each AAR's res
resdirs=("$RES")
pkgs=(); rtxts=()
for f in "$BUILD"/aar-files/main/*.aar; do
  [ -e "$f" ] || continue
  d=$AARS/$(basename "$f" .aar)
  # the old support library that uCrop 2.2.0 brings: its classes only (its res clash with androidx's)
  case $(basename "$f") in *-24.2.0.aar) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=("$d/res")
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then   # its code uses R
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && { pkgs+=("$p"); rtxts+=("$d/R.txt"); }
  fi
done

# framework resources the AARs name but API 29's framework-res lacks (android:lStar,
# @android:color/system_*...): declared with android-all's ids in an extra -I apk
includes=(-I "$FRAMEWORK")
rm -rf "$EXT"; mkdir -p "$EXT/res/values"
"$AAPT" dump resources "$FRAMEWORK" \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:\([a-z]*\)/\([A-Za-z0-9_.]*\):.*#\1 \2#p' | sort -u > "$EXT/known"
{
  { grep -rhoE '(android:|\?android:attr/|\?android:)[A-Za-z_][A-Za-z0-9_]*' "${resdirs[@]}" || true; } \
    | sed -E 's#^\??android:(attr/)?#attr #'
  { grep -rhoE '@android:[a-z]+/[A-Za-z_][A-Za-z0-9_.]*' "${resdirs[@]}" || true; } \
    | sed -E 's#^@android:([a-z]+)/#\1 #'
} | sort -u > "$EXT/used"
comm -23 "$EXT/used" "$EXT/known" > "$EXT/missing"
if [ -s "$EXT/missing" ]; then
  for t in $(cut -d' ' -f1 "$EXT/missing" | sort -u); do
    { javap -constants -cp "$ANDROID_ALL" "android.R\$$t" 2>/dev/null || true; } \
      | sed -n "s/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/$t \1 \2/p"
  done | sort > "$EXT/ids"
  join -j1 <(awk '{print $1"/"$2, $3}' "$EXT/ids" | sort) <(awk '{print $1"/"$2}' "$EXT/missing" | sort) \
  | awk '
      BEGIN { print "<resources>" }
      { split($1, a, "/"); t = a[1]; n = a[2]
        if (t == "attr") d = "<attr name=\"" n "\"/>"
        else if (t == "color") d = "<color name=\"" n "\">#ff000000</color>"
        else if (t == "dimen") d = "<dimen name=\"" n "\">0dp</dimen>"
        else if (t == "integer") d = "<integer name=\"" n "\">0</integer>"
        else if (t == "bool") d = "<bool name=\"" n "\">false</bool>"
        else if (t == "string") d = "<string name=\"" n "\"></string>"
        else if (t == "style") d = "<style name=\"" n "\"/>"
        else if (t == "drawable") d = "<drawable name=\"" n "\">#00000000</drawable>"
        else if (t == "id") d = "<item type=\"id\" name=\"" n "\"/>"
        else next
        printf "  %s\n  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", d, t, n, $2 }
      END { print "</resources>" }' > "$EXT/res/values/public.xml"
  if grep -q '<public' "$EXT/res/values/public.xml"; then
    echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$EXT/AndroidManifest.xml"
    "$AAPT" package -f -x -M "$EXT/AndroidManifest.xml" -S "$EXT/res" -F "$EXT/framework-ext.apk"
    includes+=(-I "$EXT/framework-ext.apk")
  fi
fi

# aapt v1 wants an id declared before a layout refers to it (@id/x, @+id/x in a later file):
# declare every @+id of every res dir up front, as the lowest-priority res dir
mkdir -p "$BUILD/aapt-ids/values"
{ echo '<resources>'
  { grep -rhoE '@\+id/[A-Za-z_][A-Za-z0-9_]*' "${resdirs[@]}" || true; } | cut -d/ -f2 | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$BUILD/aapt-ids/values/ids.xml"

args=()
for r in "${resdirs[@]}" "$BUILD/aapt-ids"; do args+=(-S "$r"); done
ASSETS=$(dirname "$MANIFEST")/assets
[ -d "$ASSETS" ] && args+=(-A "$ASSETS")
rm -rf "$GEN" "$BUILD/r-txt"; mkdir -p "$GEN" "$BUILD/r-txt"
# grep -v: aapt warns for every lookup of an id past API 29's attr table (harmless)
# the app's own library packages cn.jb.ts.lib and cn.jb.widget.push use the same resources
"$AAPT" package -f -m --auto-add-overlay --extra-packages cn.jb.ts.lib:cn.jb.widget.push \
  -M "$MANIFEST" "${args[@]}" "${includes[@]}" \
  -J "$GEN" -F "$APK" --output-text-symbols "$BUILD/r-txt" \
  2> >(grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' -e 'is larger than entry count' \
        -e 'Package not found for resource #0101' >&2)

# R class of each AAR package: only the AAR's own symbols (its R.txt), with the app's ids
# (much smaller than aapt --extra-packages, which copies the whole R into every package)
for i in "${!pkgs[@]}"; do
  p=${pkgs[$i]}
  out=$GEN/${p//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$p" '
    NR == FNR { app[$2 " " $3] = $0; next }
    {
      k = $2 " " $3
      if (!(k in app)) { gone++; next }   # e.g. dropped by a newer version of the AAR that defined it
      split(app[k], f, " ")
      v = (f[1] == "int[]") ? substr(app[k], index(app[k], "{")) : f[4]
      if (!(f[2] in seen)) { seen[f[2]] = 1; types[++n] = f[2] }
      body[f[2]] = body[f[2]] "    public static final " f[1] " " f[3] " = " v ";\n"
    }
    END {
      printf "/* generated by build-tools/android-res.sh from R.txt */\npackage %s;\n\npublic final class R {\n", pkg
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
      print "}"
      if (gone) printf "android-res: %s: %d symbols of its R.txt are in no res (skipped)\n", pkg, gone > "/dev/stderr"
    }' "$BUILD/r-txt/R.txt" "${rtxts[$i]}" > "$out"
done

PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(realpath "$MANIFEST")
android_resource_apk=$(realpath "$APK")
android_custom_package=$PKG
PROPS
echo "android-res: $((${#resdirs[@]} - 1)) AAR res dirs; R for $PKG + ${#pkgs[@]} AAR packages;" \
  "$(cat "$EXT/res/values/public.xml" 2>/dev/null | grep -c '<public' || true) framework ids added to API 29's"
