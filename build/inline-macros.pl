# Inlines aapt2 <macro> resources (unknown to aapt 1): @macro/x -> its value; drops the macro tags.
use strict; my $dir = shift; my %m;
my @files = split /\n/, `grep -rl -e '<macro' -e '\@macro/' $dir`;
for my $f (@files) { open my $h, '<', $f; local $/; my $s = <$h>; $m{$1} = $2 while $s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g; }
for my $f (@files) { open my $h, '<', $f; local $/; my $s = <$h>; close $h;
  for (1..3) { $s =~ s/\@macro\/([A-Za-z0-9_]+)/$m{$1}/g; }
  $s =~ s/[ \t]*<macro name="[^"]+">[^<]*<\/macro>\n?//g; open $h, '>', $f; print $h $s; }
