#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt into target/resources.ap_, giving every resource that
# the committed R.java names that R.java's number (no R.java is generated).
# Usage: build-res.sh FRAMEWORK_RES_APK TARGET_DIR
set -euo pipefail
FW=$1; OUT=$2; MAIN=src/main
GEN=$OUT/generated-res/values
mkdir -p "$GEN"
aapt package -f -I "$FW" -M $MAIN/AndroidManifest.xml -S $MAIN/res -F "$OUT/natural.ap_"
aapt dump resources "$OUT/natural.ap_" | sed -n 's/.*com\.mivevex:\([a-z]*\/[^:]*\):.*/\1/p' > "$OUT/defined.txt"
awk -v gen="$GEN" '
  FNR == NR { have[$0] = 1; next }
  /public static final class/ { type = $5; next }
  /public static final int / && type != "styleable" {
    split($5, kv, "="); name = kv[1]; id = kv[2]; sub(/;.*/, "", id)
    if (type == "id") print "  <item type=\"id\" name=\"" name "\"/>" > gen "/ids.xml"
    if (type == "style" && !((type "/" name) in have)) gsub(/_/, ".", name)
    if ((type "/" name) in have)
      print "  <public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>" > gen "/public.body"
  }' "$OUT/defined.txt" $MAIN/java/com/mivevex/R.java
{ echo '<resources>'; cat "$GEN/public.body"; echo '</resources>'; } > "$GEN/public.xml"
sed -i '1i <resources>' "$GEN/ids.xml"; echo '</resources>' >> "$GEN/ids.xml"
rm "$GEN/public.body"
ASSETS=(); [ -d $MAIN/assets ] && ASSETS=(-A $MAIN/assets)
aapt package -f --auto-add-overlay -I "$FW" -M $MAIN/AndroidManifest.xml -S "$OUT/generated-res" \
  -S $MAIN/res "${ASSETS[@]}" -F "$OUT/resources.ap_"
