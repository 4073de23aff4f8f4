#!/bin/bash
# Makes R (for the manifest's package, the other R packages the code names and
# each AAR's package) and the resource apk that Robolectric loads. Packages
# whose R.java the sources hold (fixed ids, pinned in res/values/public.xml) are left out.
# usage: aapt.sh FRAMEWORK_RES_APK AAR_DIR R_OUT_DIR RESOURCE_APK
set -e
framework=$1 aars=$2 out=$3 apk=$4
packages="com.syrotro.architecture com.syrotro.file.conversion com.syrotro.io
 com.syrotro.office.base com.syrotro.office.home.ui com.syrotro.office_prints com.syrotro.upgrade
 com.syrotro.ui.device com.syrotro.vivo.file.door com.syrotro.vivo.fullscreendialog com.syrotro.vivo.net
 com.syrotro.vivo.office.vivo_sdk com.syrotro.vivo.pdf com.syrotro.vivo.setting com.syrotro.vivo.txtreader
 com.torviria.core.utils com.torviria.widget.button com.torviria.widget.dialog com.torviria.widget.vgearseekbar
 com.vivo.upgradelibrary com.vivo.widget.hover app.res.drawable"
res=(-S src/main/res)
for d in "$aars"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && [ -d "$d/res" ] && packages="$packages $p"
done
rm -rf "$out" && mkdir -p "$out"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" -J "$out" -F "$apk" --extra-packages "$(echo $packages | tr ' ' ':')"
# The assets go into the apk after aapt, whose file-name check refuses the templates' non-ASCII names.
python3 -c 'import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], "a") as apk:
    for root, _, files in os.walk("src/main/assets"):
        for f in files:
            path = os.path.join(root, f)
            apk.write(path, "assets/" + os.path.relpath(path, "src/main/assets"))' "$apk"
