# Run by the pom: puts the support AARs' classes on the class path, makes R and the resource apk.
set -e
cd target
mkdir -p classes gen
S= P=
for f in aar/*.aar; do
  x=${f%.aar}; mkdir -p $x; (cd $x && jar xf ../${f#aar/}; cd ../../classes && jar xf ../$x/classes.jar)
  [ -d $x/res ] && S="$S -S $x/res"
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  --extra-packages ${P#:} -I /usr/share/android-framework-res/framework-res.apk -F app.ap_
javac -d classes $(find gen -name R.java)
